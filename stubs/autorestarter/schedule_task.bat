#!/bin/sh
# Stand-in for the auto-restarter folder's schedule_task.bat, which registers the Windows auto-start task:
# appends the arguments it was given to scheduled_tasks.txt beside it.
echo "$*" >> "$(dirname "$0")/scheduled_tasks.txt"
